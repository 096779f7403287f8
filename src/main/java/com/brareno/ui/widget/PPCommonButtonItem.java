package com.brareno.ui.widget;

import android.view.View;

/**
 * A row of PPCommonButtonAdapter, which adds a button to the common row.
 */
public interface PPCommonButtonItem extends PPCommonBaseItem {

	View.OnClickListener getButtonClickListener();

	/**
	 * Set as the button's tag, so one listener can tell the rows apart.
	 */
	Object getButtonTagInfo();

	/**
	 * While true, the row shows a loading overlay and its button does not take clicks.
	 */
	boolean isProcessing();
}
