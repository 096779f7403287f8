/*
 * Shows the app's achievements as read-only rows. init finds the list and empty views, builds an
 * adapter without arrows, then calls reloadData. reloadData asks PPCore for the achievements. On
 * success it rebuilds the rows, shows or hides the empty view and stops the loading splash, and on
 * error it passes the throwable to gotoError. As a white-label screen it reports the ACHIEVEMENT
 * type and marks itself as the top one.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;

import java.util.List;

/**
 * The app's achievements, each with its points and whether the member has achieved it.
 */
public class PPAchievementMain extends PPWhiteLabelSupportingActivity {
	PPCommonAdapter<AchievementItem> adapter;
	RoundedRectListView listView;
	View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end onCreate early, but nothing in this method follows it.
		if (!Utility.checkValidInstance(true)) {
			finish();
		}
	}

	@Override
	void init() {
		setTitle(getString(ResourceUtil.get_string("pp_achievement")));

		listView = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_achvs"));
		emptyView = findViewById(ResourceUtil.get_id("pp_achv_none"));
		// Rows only show the achievements, so they have no arrow and take no clicks.
		adapter = new PPCommonAdapter<AchievementItem>(getApplicationContext()) {
			@Override
			protected boolean showArrow() {
				return false;
			}
		};
		listView.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(listView);

		// The fields above must be set before this call, because the success callback uses adapter
		// and emptyView.
		reloadData();
	}

	@Override
	protected void reloadData() {
		PPCore.getInstance().listAchievements(new ApiCallbackAdapter<List<Achievement>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(List<Achievement> result) {
				// Clearing first makes a reload replace the rows instead of adding to them.
				adapter.clear();
				for (Achievement achievement : result) {
					adapter.add(new AchievementItem(achievement));
				}
				adapter.notifyDataSetChanged();
				// An empty list leaves no rows and shows emptyView, and any other list hides it.
				emptyView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
				// The splash is stopped only on this path; errors go to gotoError instead.
				stopLoadingSplash();
			}
		});
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_achievement_main");
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.ACHIEVEMENT;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return true;
	}

	static class AchievementItem implements PPCommonBaseItem {
		final Achievement achievement;

		AchievementItem(Achievement achievement) {
			this.achievement = achievement;
		}

		@Override
		public CharSequence getTopString() {
			return achievement.getTitle();
		}

		/**
		 * "description · N points", followed by " · achieved" once the member has it.
		 */
		@Override
		public CharSequence getBottomString(Context ctx) {
			// For a description "Clear stage 1" worth 10 points, this gives "Clear stage 1 · "
			// plus pp_npoints formatted with 10. An achievedYn of N or null adds nothing more.
			String text = achievement.getDescription() + " · "
					+ ctx.getString(ResourceUtil.get_string("pp_npoints"), achievement.getPoint());
			if (achievement.getAchievedYn() == YN.Y) {
				text += " · " + ctx.getString(ResourceUtil.get_string("pp_achieved"));
			}
			return text;
		}

		@Override
		public PPImage getIcon() {
			// Returns null, so rows carry no icon image.
			return null;
		}
	}
}
