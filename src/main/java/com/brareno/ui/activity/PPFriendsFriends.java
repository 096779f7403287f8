/*
 * Lists friends at two levels. Without a MEMBER_ID extra, friendId is 0 and the member's own
 * friends are shown; tapping one opens this activity again with that friend's id and name. With a
 * friend id, that friend's friends are shown and rows cannot be tapped, so nesting stops at the
 * second level. requestFriends picks the endpoint from friendId and serves both the first page and
 * each later page, so paging stays on the same list.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;

import java.util.List;

/**
 * Without extra MEMBER_ID, the member's own friends; tapping one opens this screen again with
 * that friend's MEMBER_ID and MEMBER_NAME, which lists the friend's friends.
 */
public class PPFriendsFriends extends PPTitleActivity {
	/**
	 * Rows are FriendItems; the click handler reads the Friend back from the row's friend field.
	 */
	PPCommonAdapter<FriendItem> adapter;
	RoundedRectListView listView;
	View emptyView;
	/**
	 * 0 while the member's own friends are listed.
	 */
	long friendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
			finish();
		}
	}

	@Override
	void init() {
		// An absent extra yields the default 0, which puts the screen in own-friends mode.
		friendId = getIntent().getLongExtra(UIHelper.BUNDLE_KEY_MEMBER_ID, 0);
		if (friendId == 0) {
			setTitle(getString(ResourceUtil.get_string("pp_friends")));
		} else {
			// The friend's nickname, passed in as MEMBER_NAME by the screen that opened this one,
			// fills the format string.
			setTitle(getString(ResourceUtil.get_string("pp_friend_with_format"),
					getIntent().getStringExtra(UIHelper.BUNDLE_KEY_MEMBER_NAME)));
		}

		listView = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_friends_friends_curr_friends"));
		emptyView = findViewById(ResourceUtil.get_id("pp_empty"));
		// Only the member's own friends open a further list, so only their rows show an arrow.
		adapter = new PPCommonAdapter<FriendItem>(getApplicationContext()) {
			@Override
			protected boolean showArrow() {
				return friendId == 0;
			}

			@Override
			protected boolean showBottom() {
				// No second line is drawn; FriendItem has no bottom text anyway.
				return false;
			}
		};
		listView.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(listView);

		// The click listener is set only at the first level. The second level has no listener, so
		// it never opens a third.
		if (friendId == 0) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Friend friend = adapter.getItem(position).friend;
					Intent intent = new Intent(PPFriendsFriends.this, PPFriendsFriends.class);
					// Both extras are read back in init of the new instance: the id selects
					// listFriendsFriends, the name fills the title.
					intent.putExtra(UIHelper.BUNDLE_KEY_MEMBER_ID, friend.getMemberId());
					intent.putExtra(UIHelper.BUNDLE_KEY_MEMBER_NAME, friend.getNickname());
					startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
				}
			});
		}

		reloadData();
	}

	@Override
	protected void reloadData() {
		requestFriends(new ApiCallbackAdapter<PagingList<Friend>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(PagingList<Friend> result) {
				// Cleared so that a repeated load replaces the rows rather than appending a
				// duplicate set.
				adapter.clear();
				for (Friend friend : result.getList()) {
					adapter.add(new FriendItem(friend));
				}

				adapter.setPagingParam(result.nextPageParam());
				adapter.setOnMoreListener(new OnMoreListener() {
					@Override
					public void onMore(PagingParam nextPagingParam) {
						// requestFriends is reused so later pages come from the same endpoint, and
						// with the same friendId, as the first.
						requestFriends(adapter.new MoreApiCallback<Friend>() {
							@Override
							public void addItem(List<Friend> list) {
								for (Friend friend : list) {
									adapter.add(new FriendItem(friend));
								}
							}
						}, nextPagingParam);
					}
				});
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(result.getList().isEmpty() ? View.VISIBLE : View.GONE);
				stopLoadingSplash();
			}
		}, new PagingParam(0));
	}

	/**
	 * Chooses the request by friendId. For example, friendId 0 calls listFriends(callback,
	 * paging), while friendId 42 calls listFriendsFriends(callback, 42, paging).
	 */
	private void requestFriends(ApiCallback<PagingList<Friend>> callback, PagingParam paging) {
		if (friendId == 0) {
			PPCore.getInstance().listFriends(callback, paging);
		} else {
			PPCore.getInstance().listFriendsFriends(callback, friendId, paging);
		}
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_friends_friends");
	}

	/**
	 * A row with the friend's nickname; also used for the conversation list of
	 * {@link PPMessageMain}.
	 */
	static class FriendItem implements PPCommonBaseItem {
		/**
		 * Read by the item-click handlers here and in PPMessageMain to recover the member id and
		 * nickname.
		 */
		final Friend friend;

		FriendItem(Friend friend) {
			this.friend = friend;
		}

		@Override
		public CharSequence getTopString() {
			return friend.getNickname();
		}

		@Override
		public CharSequence getBottomString(Context ctx) {
			// No second line for a friend row.
			return null;
		}

		@Override
		public PPImage getIcon() {
			// No icon is shown for a friend row.
			return null;
		}
	}
}
