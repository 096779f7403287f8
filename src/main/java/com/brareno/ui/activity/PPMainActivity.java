package com.brareno.ui.activity;

/**
 * A top-level screen of the dashboard, such as the game or friend menu.
 */
public abstract class PPMainActivity extends PPTitleActivity {

	/**
	 * Called when the screen's data is shown.
	 */
	void initFinished() {
		stopLoadingSplash();
	}
}
