/*
 * Shows one level of the leaderboard menu, chosen by MENU_ID, with 0 as the top level. The whole
 * level comes in one unpaged request and replaces the rows. A tap opens either another level of
 * this screen or a PPLeaderBoard, chosen by the entry's board serial. Either way the white-label
 * flag is carried forward and the new screen is marked as not the top.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;

import java.util.List;

/**
 * The app's leaderboard menu. A leaderboard entry opens its ranking in {@link PPLeaderBoard}; a
 * folder entry opens this screen again for the entries under it (extra MENU_ID; 0, the top
 * level, when absent).
 */
public class PPLeaderBoardList extends PPWhiteLabelSupportingActivity {
	/**
	 * Written by the click handler below and read back in reloadData, where it defaults to 0.
	 */
	static final String BUNDLE_KEY_MENU_ID = "MENU_ID";

	PPCommonAdapter<MenuItem> adapter;
	RoundedRectListView listView;
	View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Utility.checkValidInstance(true)) {
			finish();
		}
	}

	@Override
	void init() {
		setTitle(getString(ResourceUtil.get_string("pp_leaderboard")));

		listView = (RoundedRectListView) findViewById(ResourceUtil.get_id("boardlist"));
		emptyView = findViewById(ResourceUtil.get_id("pp_empty"));
		// The default adapter is used, so rows keep its arrow, since every entry can be opened.
		adapter = new PPCommonAdapter<MenuItem>(getApplicationContext());
		listView.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LeaderboardMenu menu = adapter.getItem(position).menu;
				Intent intent;
				// A board serial of 0 marks a folder. For example, an entry with board serial 0
				// and menu id 5 opens this screen for menu 5; an entry with board serial 12 opens
				// the ranking of board 12.
				if (menu.getBoardSrl() == 0) {
					intent = new Intent(PPLeaderBoardList.this, PPLeaderBoardList.class);
					intent.putExtra(BUNDLE_KEY_MENU_ID, menu.getMenuId());
				} else {
					intent = new Intent(PPLeaderBoardList.this, PPLeaderBoard.class);
					intent.putExtra(UIHelper.BUNDLE_KEY_BOARD_SRL, menu.getBoardSrl());
				}
				// The new screen inherits this one's white-label flag.
				intent.putExtra(UIHelper.BUNDLE_KEY_WHITELABEL, isWhiteLabel());
				// Only the screen opened without this extra is treated as the top of
				// white-labeling.
				intent.putExtra(UIHelper.BUNDLE_KEY_WHITELABEL_TOP, false);
				startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
			}
		});

		reloadData();
	}

	@Override
	protected void reloadData() {
		// One request brings the whole level, and the rows are replaced rather than paged.
		PPCore.getInstance().listLeaderboardMenus(new ApiCallbackAdapter<List<LeaderboardMenu>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(List<LeaderboardMenu> result) {
				adapter.clear();
				for (LeaderboardMenu menu : result) {
					adapter.add(new MenuItem(menu));
				}
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
				stopLoadingSplash();
			}
		}, getIntent().getLongExtra(BUNDLE_KEY_MENU_ID, 0));
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_leader_board_main");
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		// Defaults to true, so a menu opened from outside counts as the top.
		return getIntent().getBooleanExtra(UIHelper.BUNDLE_KEY_WHITELABEL_TOP, true);
	}

	static class MenuItem implements PPCommonBaseItem {
		final LeaderboardMenu menu;

		MenuItem(LeaderboardMenu menu) {
			this.menu = menu;
		}

		@Override
		public CharSequence getTopString() {
			// The entry's title is the only text shown; folders and boards look the same.
			return menu.getTitle();
		}

		@Override
		public CharSequence getBottomString(Context ctx) {
			return null;
		}

		@Override
		public PPImage getIcon() {
			return null;
		}
	}
}
