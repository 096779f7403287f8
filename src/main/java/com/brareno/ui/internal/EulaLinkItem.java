package com.brareno.ui.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A terms link: string resource ids of its label, of the title of the terms page, and of the
 * page URL. The URL string takes the API host's address and prefix as its format argument (see PPEula). The ids are
 * passed in an Intent, so they stay valid only within this app.
 */
public class EulaLinkItem implements Parcelable {

	private final int labelRes;
	private final int titleRes;
	private final int urlRes;

	/**
	 * The label also serves as the page title.
	 */
	public EulaLinkItem(int titleRes, int urlRes) {
		this(titleRes, titleRes, urlRes);
	}

	/**
	 * A short label for the link, and a longer title for the terms page.
	 */
	public EulaLinkItem(int labelRes, int titleRes, int urlRes) {
		this.labelRes = labelRes;
		this.titleRes = titleRes;
		this.urlRes = urlRes;
	}

	public int getLabelRes() {
		return labelRes;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public int getUrlRes() {
		return urlRes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(labelRes);
		dest.writeInt(titleRes);
		dest.writeInt(urlRes);
	}

	public static final Parcelable.Creator<EulaLinkItem> CREATOR = new Parcelable.Creator<EulaLinkItem>() {
		@Override
		public EulaLinkItem createFromParcel(Parcel source) {
			return new EulaLinkItem(source.readInt(), source.readInt(), source.readInt());
		}

		@Override
		public EulaLinkItem[] newArray(int size) {
			return new EulaLinkItem[size];
		}
	};
}
