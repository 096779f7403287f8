/*
 * Member search screen: the user types a keyword, and searchMembers with scope "all" fills a
 * friend-request list starting at page 0. A ViewSwitcher shows its loading child while a search
 * runs, and the adapter's more listener fetches later pages with the same keyword. init and
 * getContentId supply the layout hooks of PPTitleActivity. When opened with MERGE_NEXT, finishing
 * the screen also reports a login success to the PPImpl delegate.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPFindPPFriend extends PPTitleActivity {

	PPFriendRequestAdapter adapterFriend;
	ViewSwitcher switcher;
	View emptyView;
	InputMethodManager imm;
	EditText keywordEt;
	RoundedRectListView listViewFriend;
	/**
	 * Set from the MERGE_NEXT extra; getBoolean gives false when it is absent.
	 */
	boolean isMergeOkNextView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
			finish();
		} else {
			Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
			if (bundle != null) {
				isMergeOkNextView = bundle.getBoolean("MERGE_NEXT");
			}
		}
	}

	void doSearch() {
		final String keyword = keywordEt.getText().toString();
		// Only a fully empty keyword is rejected; a keyword of spaces is still sent to the server.
		if (keyword.equals("")) {
			UIHelper.showConfirmDiag(PPFindPPFriend.this, getString(ResourceUtil.get_string("pp_err_find_pp_friend")));
		} else {

			// Shows the loading child; a successful response switches back with showPrevious,
			// while an error goes to gotoError without switching back.
			switcher.showNext();

			imm.hideSoftInputFromWindow(keywordEt.getWindowToken(), 0);

			PPCore.getInstance().searchMembers(new ApiCallbackAdapter<PagingList<MemberInfo>>() {
				@Override
				public void onError(Throwable e) {
					gotoError(e);
				}

				@Override
				public void onSuccess(PagingList<MemberInfo> result) {
					// Clearing first makes each new search replace the old results rather than add
					// to them.
					adapterFriend.clear();
					if (result.getList().size() > 0) {
						for (MemberInfo member : result.getList()) {
							adapterFriend.add(member);
						}

						// The next-page parameter comes from this result, and the adapter hands it
						// to onMore when more rows are wanted.
						adapterFriend.setPagingParam(result.nextPageParam());
						adapterFriend.setOnMoreListener(new OnMoreListener() {
							@Override
							public void onMore(PagingParam nextPagingParam) {
								// keyword is the final value captured when the search started, so
								// later pages follow that search even if the text box has changed.
								PPCore.getInstance().searchMembers(adapterFriend.new MoreApiCallback<MemberInfo>() {

									@Override
									public void addItem(List<MemberInfo> list) {
										for (MemberInfo member : list) {
											adapterFriend.add(member);
										}
									}
								}, keyword, "all", nextPagingParam, -1, 0);
							}
						});
						adapterFriend.notifyDataSetChanged();
						listViewFriend.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						// An empty first page shows the empty view, and no more listener is set
						// for it.
						listViewFriend.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}

					switcher.showPrevious();
				}
			}, keyword, "all", new PagingParam(0), -1, 0);
		}
	}

	@Override
	void init() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setTitle(getString(ResourceUtil.get_string("pp_pp_friends")));

		View searchView = LayoutInflater.from(getApplicationContext()).inflate(ResourceUtil.get_layout("pp_find_pp_friends_top"), null);
		((ViewGroup) findViewById(ResourceUtil.get_id("pp_title_screen_main"))).addView(searchView, 0);

		switcher = (ViewSwitcher) findViewById(ResourceUtil.get_id("pp_loading_switcher"));
		emptyView = findViewById(ResourceUtil.get_id("pp_empty"));

		keywordEt = (EditText) findViewById(ResourceUtil.get_id("pp_search_text"));
		ImageButton buttonSearch = (ImageButton) findViewById(ResourceUtil.get_id("pp_search_button"));

		View.OnClickListener onSearch = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		};

		buttonSearch.setOnClickListener(onSearch);
		keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
				}

				// Returning false leaves the editor action to the default handling after the
				// search starts.
				return false;
			}
		});

		listViewFriend = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_friendlist"));
		listViewFriend.setFocusable(false);
		adapterFriend = new PPFriendRequestAdapter(getApplicationContext());
		listViewFriend.setAdapter(adapterFriend);

		// The adapter changes the list's height with its contents.
		adapterFriend.setListViewHeightAutoChange(listViewFriend);
		
		stopLoadingSplash();
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_find_pp_friends");
	}

	@Override
	protected void reloadData() {

	}

	@Override
	public void finish() {
		super.finish();

		// super.finish runs first, so the delegate is told only after this screen has begun
		// closing.
		if (isMergeOkNextView) {
			PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
			impl.callDelegateLoginSuccess();
		}
	}
}
