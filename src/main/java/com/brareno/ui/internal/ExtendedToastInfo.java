package com.brareno.ui.internal;

/**
 * What PPImpl.showToast shows: an image resource, a text, and the URL of an image that replaces
 * the resource once it is loaded (null for none).
 */
public class ExtendedToastInfo {

	public final int imgRes;
	public final String msg;
	public final String imgUrl;
	/** True when the image is the member's profile image. */
	public final boolean isProfileImg;

	public ExtendedToastInfo(int imgRes, String msg, String imgUrl, boolean isProfileImg) {
		this.imgRes = imgRes;
		this.msg = msg;
		this.imgUrl = imgUrl;
		this.isProfileImg = isProfileImg;
	}
}
