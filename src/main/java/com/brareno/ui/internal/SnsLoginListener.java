package com.brareno.ui.internal;

import android.os.Bundle;

/**
 * A screen that opens the friend search or the SNS post from its SNS login.
 */
public interface SnsLoginListener {

	/**
	 * Called after the find screen (or the post screen) was started.
	 */
	void onMoveToFindScreen();

	/**
	 * The content that the SNS post screen gets under BUNDLE_KEY_ETC.
	 */
	Bundle getSnsPostContent();
}
