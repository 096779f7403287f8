/*
 * Binds each row of the base adapter to an item's icon, top text and bottom text, keeping the
 * row's child views in a Tag on the row view so recycled rows skip the lookups. An icon may load
 * later through a callback, so the ImageView's tag records which icon it expects, and a late
 * callback uses it to notice that the row was reused.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommonAdapter<T extends PPCommonBaseItem> extends PPCommonBaseAdapter<T> {

	public PPCommonAdapter(Context context) {
		this(context, ResourceUtil.get_layout("pp_row_common"));
	}

	public PPCommonAdapter(Context context, int layoutRes) {
		super(context, layoutRes);
	}

	protected void setItemContent(final int position, View view, T item) {
		Tag tag = getTagFromView(view);

		PPImage icon = item.getIcon();
		if (icon == null) {
			if (tag.imageView.getDrawable() == null) {
				tag.imageView.setVisibility(View.GONE);
			}
			tag.imageView.setPressed(view.isPressed());
		} else {
			final ImageView iv = tag.imageView;
			// Records the expected icon so the callback below can check that the row still shows
			// this item.
			iv.setTag(icon);
			BitmapDrawable bg= icon.getIcon(new PPImageCallback() {
				PPImage cbIcon = icon;

				@Override
				public void onImageLoaded(BitmapDrawable content) {
					// A changed tag means the row was rebound to another item, so a redraw is
					// requested instead of painting a stale bitmap; position 0 always takes this
					// branch.
					if (cbIcon != iv.getTag() || position == 0) {
						requestInvalidate();
					} else {
						iv.setBackgroundDrawable(content);
					}
				}
			});
			bg.setDither(false);
			
			tag.imageView.setBackgroundDrawable(bg);
			tag.imageView.setVisibility(View.VISIBLE);
		}

		if (item.getTopString() == null) {
			tag.textViewTop.setVisibility(View.GONE);
		} else {
			tag.textViewTop.setVisibility(View.VISIBLE);
			tag.textViewTop.setText(item.getTopString());
		}

		if (!showBottom() || item.getBottomString(getContext()) == null) {
			tag.textViewBottom.setVisibility(View.GONE);
		} else {
			tag.textViewBottom.setVisibility(View.VISIBLE);
			tag.textViewBottom.setText(item.getBottomString(getContext()));
		}
	}

	/**
	 * Builds the Tag once per row view, and only then, when showArrow is false, hides the arrow
	 * and disables the row; the global font is applied on every call.
	 */
	protected Tag getTagFromView(View view) {
		Tag tag = (Tag) view.getTag();
		if (tag == null) {
			tag = new Tag(view);
			view.setTag(tag);

			if (!showArrow()) {
				View v = view.findViewById(ResourceUtil.get_id("pp_row_arrow"));
				view.setEnabled(false);
				if (v != null)
					v.setVisibility(View.GONE);
			}
		}
		Utility.setGlobalFont(view);
		return tag;
	}

	protected boolean showArrow() {
		return true;
	}

	protected boolean showBottom() {
		return true;
	}

	public static class Tag {
		public final ImageView imageView;
		public final TextView textViewTop;
		public final TextView textViewBottom;

		public Tag(View view) {
			imageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_image"));
			textViewTop = (TextView) view.findViewById(ResourceUtil.get_id("pp_name"));
			textViewBottom = (TextView) view.findViewById(ResourceUtil.get_id("pp_lastplayed"));
		}
	}
}
