/*
 * Binds rows that carry an icon, top text, bottom text and an action button, caching child views
 * in a Tag on the row view. Icon loading follows the same scheme as PPCommonAdapter: the
 * ImageView's tag names the icon it expects, and a late callback either paints it or requests a
 * redraw. Each bind also sets the button's label, listener and tag from the item, then hands the
 * row to UIHelper.setLoading.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

/**
 * @brief 버튼을 가지는 로우 아답터
 * 
 */
public class PPCommonButtonAdapter <T extends PPCommonButtonItem> extends PPCommonBaseAdapter<T> {
	/**
	 * One label for every row's button, fixed at construction.
	 */
	final CharSequence buttonText;
	final BitmapDrawable loadingDrawable;
	Object lock = new Object();

	public PPCommonButtonAdapter(Context context, CharSequence buttonText) {
		super(context, ResourceUtil.get_layout("pp_row_common_button"));
		this.buttonText = buttonText;

		// Decoded once from resources when the adapter is built.
		loadingDrawable = new BitmapDrawable(BitmapFactory.decodeResource(getContext().getResources(), ResourceUtil.get_drawable("pp_loading_icon_small")));
	}

	protected void setItemContent(final int position, View view, T item) {
		Tag tag = (Tag) view.getTag();
		
		if (tag == null) {
			tag = new Tag(view, item);
			view.setTag(tag);
		} 

		PPImage icon = item.getIcon();
		if (icon == null) {
			if (tag.imageView.getDrawable() == null) {
				tag.imageView.setVisibility(View.GONE);
			}
			// A recycled row's old background and icon tag are cleared, so a pending callback for
			// the earlier icon finds a mismatch and only requests a redraw.
			tag.imageView.setBackgroundDrawable(null);
			tag.imageView.setTag(null);

			tag.imageView.setPressed(view.isPressed());
		} else {
			final ImageView iv = tag.imageView;
			iv.setVisibility(View.VISIBLE);
			iv.setTag(icon);
			iv.setBackgroundDrawable(icon.getIcon(new PPImageCallback() {
				PPImage cbIcon = icon;

				@Override
				public void onImageLoaded(BitmapDrawable content) {
					if (cbIcon != iv.getTag() || position == 0) {
						requestInvalidate();
					} else {
						iv.setBackgroundDrawable(content);
					}
				}
			}));
		}
		if (item.getTopString() == null) {
			tag.textViewTop.setVisibility(View.GONE);
		} else {
			tag.textViewTop.setVisibility(View.VISIBLE);
			tag.textViewTop.setText(item.getTopString());
		}
		if (item.getBottomString(getContext()) == null) {
			tag.textViewBottom.setVisibility(View.GONE);
		} else {
			tag.textViewBottom.setVisibility(View.VISIBLE);
			tag.textViewBottom.setText(item.getBottomString(getContext()));
		}

		tag.button.setText(buttonText);
		tag.button.setOnClickListener(item.getButtonClickListener());
		// Rebound on every call, so a recycled row never keeps the previous item's listener or
		// tag.
		tag.button.setTag(item.getButtonTagInfo());

		// Runs last, after every child view is bound, and receives the row's position and the
		// current item count.
		UIHelper.setLoading(layoutInflater, getContext().getResources(), view, item, position, getCount(), tag.button);
	}

	static class Tag {
		final ImageView imageView;
		final TextView textViewTop;
		final TextView textViewBottom;
		final Button button;

		Tag(View view, PPCommonButtonItem item) {
			imageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_image"));
			textViewTop = (TextView) view.findViewById(ResourceUtil.get_id("pp_name"));
			textViewBottom = (TextView) view.findViewById(ResourceUtil.get_id("pp_lastplayed"));
			button = (Button) view.findViewById(ResourceUtil.get_id("pp_button"));
		}
	}






}
