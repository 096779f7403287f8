/*
 * Binds found members into common button rows, each with the nickname, a feeling line when there
 * is one, a profile icon that loads later and a request button. Tapping the button disables it,
 * records the member in requested and posts the friend request through PPCore. A success only
 * shows a toast. A failure removes the member from requested and redraws, so the button comes
 * back.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.util.PPLog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Found members, each with a button that sends them a friend request
 * (POST /frnd_reqs/send/{member_id}). A member who got a request keeps a disabled button.
 */
public class PPFriendRequestAdapter extends PPCommonBaseAdapter<MemberInfo> {

	/** One image per member, so a recycled row can tell a late image from its own. */
	final Map<Long, PPUrlImage> icons = new HashMap<Long, PPUrlImage>();
	/**
	 * Member ids whose request was sent and has not failed. setItemContent disables the button for
	 * these, so a recycled or redrawn row keeps the state that the click set.
	 */
	final Set<Long> requested = new HashSet<Long>();

	public PPFriendRequestAdapter(Context context) {
		super(context, ResourceUtil.get_layout("pp_row_common_button"));
	}

	@Override
	protected void setItemContent(int position, View view, final MemberInfo member) {
		((TextView) view.findViewById(ResourceUtil.get_id("pp_name"))).setText(member.getNickname());
		TextView feeling = (TextView) view.findViewById(ResourceUtil.get_id("pp_lastplayed"));
		feeling.setText(member.getFeeling());
		// A member without a feeling gets no empty line.
		feeling.setVisibility(member.getFeeling() == null ? View.GONE : View.VISIBLE);

		ImageView image = (ImageView) view.findViewById(ResourceUtil.get_id("pp_image"));
		// The first bind starts the load, and the arrived image is shown by redrawing the list.
		image.setBackgroundDrawable(getIcon(member).getIcon(new PPImageCallback() {
			@Override
			public void onImageLoaded(BitmapDrawable content) {
				requestInvalidate();
			}
		}));

		Button button = (Button) view.findViewById(ResourceUtil.get_id("pp_button"));
		button.setText(ResourceUtil.get_string("pp_request_friend_btn"));
		button.setEnabled(!requested.contains(member.getMemberId()));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the clicked view at once blocks a second tap before the next bind
				// reads requested.
				v.setEnabled(false);
				sendRequest(member);
			}
		});
	}

	/**
	 * Builds the icon the first time a member is bound, from the loading and default user
	 * drawables and the profile URL. Later binds get the same object from icons.
	 */
	private PPUrlImage getIcon(MemberInfo member) {
		PPUrlImage icon = icons.get(member.getMemberId());
		if (icon == null) {
			icon = new PPUrlImage(Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_default"), getContext().getResources()),
					Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_default"), getContext().getResources()),
					member.getProfileImgUrl());
			icons.put(member.getMemberId(), icon);
		}
		return icon;
	}

	void sendRequest(final MemberInfo member) {
		// The id is marked before the call, so a redraw while the request is under way keeps the
		// button disabled.
		requested.add(member.getMemberId());
		PPCore.getInstance().request("/frnd_reqs/send/" + member.getMemberId(), new HashMap<String, Object>(), "POST", true, null,
				new ApiCallbackAdapter<String>() {
					@Override
					public void onSuccess(String result) {
						Toast.makeText(getContext(), getContext().getString(ResourceUtil.get_string("pp_request_friend_result_msg_1"),
								member.getNickname()), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(Throwable e) {
						PPLog.e("pplus_ui", "friend request failed", e);
						// Removing the id and then redrawing re-enables the button, so the member
						// can be asked again.
						requested.remove(member.getMemberId());
						notifyDataSetChanged();
						Toast.makeText(getContext(), ResourceUtil.get_string("pp_request_friend_fail_msg"), Toast.LENGTH_SHORT).show();
					}
				});
	}
}
