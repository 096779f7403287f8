/*
 * Lists the member's friends on the given SNS who are also members here, one page at a time. init
 * reads the SNS from the intent, attaches a PPFriendRequestAdapter to the list and starts the
 * first load. reloadData asks PPCore for page 0 and replaces the rows with the result. It then
 * registers a more-listener that fetches each later page for the same SNS and appends it. A failed
 * first load goes to gotoError.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SnsService;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

/**
 * The member's friends on the SNS in extra "SNS" who are members here too, each with a friend
 * request button.
 */
public class PPFindSnsFriend extends PPTitleActivity {
	/**
	 * Holds the rows, and between pages also the next paging param and the more-listener that
	 * reloadData gives it.
	 */
	PPFriendRequestAdapter adapterFriend;
	RoundedRectListView listViewFriend;
	View emptyView;
	/**
	 * Read once in init and passed with every request, the first page and each later one, so all
	 * pages come from the same SNS.
	 */
	SnsService sns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
			finish();
		}
	}

	@Override
	void init() {
		setTitle(getString(ResourceUtil.get_string("pp_friend_search")));
		sns = (SnsService) getIntent().getSerializableExtra(UIHelper.BUNDLE_KEY_SNS_TYPE);

		emptyView = findViewById(ResourceUtil.get_id("pp_empty"));
		listViewFriend = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_snsfriendlist"));
		listViewFriend.setFocusable(false);
		adapterFriend = new PPFriendRequestAdapter(getApplicationContext());
		listViewFriend.setAdapter(adapterFriend);
		adapterFriend.setListViewHeightAutoChange(listViewFriend);

		reloadData();
	}

	@Override
	protected void reloadData() {
		// Each call starts over at page 0, so a reload from the error screen rebuilds the whole
		// list.
		PPCore.getInstance().listSnsPPFriends(new ApiCallbackAdapter<PagingList<MemberInfo>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(PagingList<MemberInfo> result) {
				// Cleared first so that a second reloadData replaces the rows instead of adding a
				// second copy of them.
				adapterFriend.clear();
				for (MemberInfo member : result.getList()) {
					adapterFriend.add(member);
				}

				// The adapter keeps this and hands it to onMore when the next page is wanted.
				adapterFriend.setPagingParam(result.nextPageParam());
				// Replaced on each reload. Its callback is bound to this adapter through
				// adapterFriend.new, and addItem only appends, so later pages are never cleared.
				adapterFriend.setOnMoreListener(new OnMoreListener() {
					@Override
					public void onMore(PagingParam nextPagingParam) {
						PPCore.getInstance().listSnsPPFriends(adapterFriend.new MoreApiCallback<MemberInfo>() {
							@Override
							public void addItem(List<MemberInfo> list) {
								for (MemberInfo member : list) {
									adapterFriend.add(member);
								}
							}
						}, sns, nextPagingParam);
					}
				});
				adapterFriend.notifyDataSetChanged();
				// Decided by the first page alone; later pages do not change it.
				emptyView.setVisibility(result.getList().isEmpty() ? View.VISIBLE : View.GONE);
				// Hides the splash and clears isLoadingData; the error path skips this and clears
				// the flag in gotoError instead.
				stopLoadingSplash();
			}
		}, sns, new PagingParam(0));
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_find_facebook_friends");
	}
}
