/*
 * Inflates the achievement layout into this LinearLayout and keeps its three text views and the
 * progress bar. Each setter formats a string resource with the numbers it gets, and setCount also
 * moves the bar.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

/**
 * A member's achievement summary: the number of games, the achievements reached out of all, with
 * a progress bar, and the points earned out of all.
 */
public class PPAchievementInfo extends LinearLayout {

	final TextView gameCount;
	final TextView achievedCount;
	final TextView earnedPoints;
	final ProgressBar progress;

	public PPAchievementInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ResourceUtil.init must have run before this constructor, and the layout must hold each
		// id looked up below, because every view is found by resource name.
		LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_widget_achv_info"), this, true);
		gameCount = (TextView) findViewById(ResourceUtil.get_id("pp_achv_info_title"));
		achievedCount = (TextView) findViewById(ResourceUtil.get_id("pp_achv_info_achieved_count"));
		earnedPoints = (TextView) findViewById(ResourceUtil.get_id("pp_achv_info_achieved_points"));
		progress = (ProgressBar) findViewById(ResourceUtil.get_id("pp_achv_info_achievement_prgoress"));
	}

	public void setTotalGameCount(int total) {
		gameCount.setText(getContext().getString(ResourceUtil.get_string("pp_achv_info_games"), total));
	}

	/**
	 * The format gets achievedCount before totalCount, so 3 of 10 fills the bar to 30 percent.
	 * setMax runs first because setProgress is clamped to the current maximum.
	 */
	public void setCount(int totalCount, int achievedCount) {
		this.achievedCount.setText(getContext().getString(ResourceUtil.get_string("pp_achv_info_count"), achievedCount, totalCount));
		progress.setMax(totalCount);
		progress.setProgress(achievedCount);
	}

	/**
	 * As in setCount, the earned value comes before the total in the format arguments.
	 */
	public void setPoint(int totalPoint, int earnedPoint) {
		earnedPoints.setText(getContext().getString(ResourceUtil.get_string("pp_achv_info_points"), earnedPoint, totalPoint));
	}
}
