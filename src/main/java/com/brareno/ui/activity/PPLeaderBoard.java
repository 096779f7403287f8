/*
 * Shows one leaderboard's ranking, chosen by BOARD_SRL, as a single unpaged list. Two tabs share
 * one listener that flips friendsOnly and reloads. reloadData marks the selected tab, requests the
 * scores with the current flag, and replaces all rows with the result. Whether this screen is the
 * top of white-labeling comes from the intent and defaults to true.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Scores;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;

/**
 * Ranking of the leaderboard in extra BOARD_SRL, for its current event and period. Two tabs
 * switch between the ranking of all players and that of the member's friends.
 */
public class PPLeaderBoard extends PPWhiteLabelSupportingActivity {
	PPCommonAdapter<ScoreItem> adapter;
	RoundedRectListView listView;
	View emptyView;
	TextView tabTotal;
	TextView tabFriends;
	/**
	 * Defaults to 0 when the extra is absent; it is passed unchanged in every score request.
	 */
	long boardSrl;
	/**
	 * Which tab is active. reloadData reads it both for the tab highlight and for the request.
	 */
	boolean friendsOnly = false;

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
		boardSrl = getIntent().getLongExtra(UIHelper.BUNDLE_KEY_BOARD_SRL, 0);

		listView = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_lb_rank_total_list"));
		emptyView = findViewById(ResourceUtil.get_id("pp_rank_not_exist"));
		adapter = new PPCommonAdapter<ScoreItem>(getApplicationContext()) {
			@Override
			protected boolean showArrow() {
				// Score rows open nothing, so no arrow is drawn.
				return false;
			}
		};
		listView.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(listView);

		tabTotal = (TextView) findViewById(ResourceUtil.get_id("pp_lb_rank_txt_total"));
		tabFriends = (TextView) findViewById(ResourceUtil.get_id("pp_lb_rank_txt_frnd"));
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any view other than the friends tab counts as the total tab.
				boolean friends = v == tabFriends;
				// Tapping the tab that is already active does nothing. For example, with
				// friendsOnly false, tapping the total tab gives friends false, which equals
				// friendsOnly, so nothing is reloaded.
				if (friends != friendsOnly) {
					friendsOnly = friends;
					// The list is already showing, so the splash is brought back to cover it
					// during the new load.
					showLoadingSplash();
					reloadData();
				}
			}
		};
		tabTotal.setOnClickListener(tabListener);
		tabFriends.setOnClickListener(tabListener);

		reloadData();
	}

	@Override
	protected void reloadData() {
		// Set before the request, so the highlight matches what was asked for even if the request
		// fails.
		tabTotal.setSelected(!friendsOnly);
		tabFriends.setSelected(friendsOnly);

		PPCore.getInstance().getLeaderboardScores(new ApiCallbackAdapter<Scores>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(Scores result) {
				// Each load replaces the whole ranking; there is no paging here.
				adapter.clear();
				for (Scores.Score score : result.getList()) {
					adapter.add(new ScoreItem(score));
				}
				adapter.notifyDataSetChanged();
				// Shows the no-ranking view when the chosen tab has no scores.
				emptyView.setVisibility(result.getList().isEmpty() ? View.VISIBLE : View.GONE);
				stopLoadingSplash();
			}
		}, boardSrl, 0, 0, friendsOnly);
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_leader_board");
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		// Defaults to true when the extra is absent. PPLeaderBoardList passes false when it opens
		// this screen.
		return getIntent().getBooleanExtra(UIHelper.BUNDLE_KEY_WHITELABEL_TOP, true);
	}

	static class ScoreItem implements PPCommonBaseItem {
		final Scores.Score score;

		ScoreItem(Scores.Score score) {
			this.score = score;
		}

		@Override
		public CharSequence getTopString() {
			// For example, rank 3 with nickname Ann gives "3. Ann".
			return score.getRank() + ". " + score.getNickname();
		}

		@Override
		public CharSequence getBottomString(Context ctx) {
			// Groups thousands with the locale's separator; 1234567 gives "1,234,567" in an
			// English locale.
			return String.format("%,d", score.getScore());
		}

		@Override
		public PPImage getIcon() {
			return null;
		}
	}
}
