/*
 * Base for white dialog-style activities: it returns empty or zero layout hooks to
 * PPWhiteBaseActivity, and after the base onCreate it puts the same margin on all four sides of
 * pp_base_layout and makes the title bar's close control visible.
 */
package com.brareno.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.brareno.ui.activity.login.PPWhiteBaseActivity;
import com.brareno.ui.internal.ResourceUtil;

public class PPWhiteBaseDialog extends PPWhiteBaseActivity {

	@Override
	protected void init() {
	}

	@Override
	protected int getContentId() {
		// Zero means no content layout; subclasses such as PPSetProfileNickname override this.
		return 0;
	}

	@Override
	protected int getBottomId() {
		return 0;
	}

	@Override
	protected int getFooterId() {
		return 0;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // margin 설정
        ViewGroup diagLayout = (ViewGroup) findViewById(ResourceUtil.get_id("pp_base_layout"));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) diagLayout.getLayoutParams();
        int marginPx = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_white_base_dialog_margin"));
        // A single dimension value is used for all four margins. Subclasses that change these same
        // params later keep these margins.
        params.topMargin = params.rightMargin = params.leftMargin = params.bottomMargin = marginPx;
        diagLayout.setLayoutParams(params);
        
        // close 가능하게
        titleView.setCloseVisible(View.VISIBLE);
	};
	
}
