package com.brareno.ui.widget.image;

/**
 * A PPImageCallback that is also told when the load timed out, so the caller can try again.
 */
public abstract class PPImageCallbackTimeOut implements PPImageCallback {

	/**
	 * @param imgUrl the URL whose load timed out
	 */
	protected abstract void onTimeOut(String imgUrl);
}
