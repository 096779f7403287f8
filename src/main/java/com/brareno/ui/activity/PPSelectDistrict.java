/*
 * First step of area selection: shows two fixed one-row lists (current position and global) above
 * a district list fetched from the server, and returns the chosen District under "county". Taps on
 * a fixed row, on the district with serial 9999, or a county returned by PPSelectCounty all end in
 * finishSelect. Any other district tap opens PPSelectCounty for a result. DistrictAdapter draws
 * every list and puts a check icon on the row whose county serial matches the one chosen before.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectDistrict extends PPWhiteLabelSupportingActivity {
	RoundedRectListView districtLv;
	DistrictAdapter adapter;
	int previousSelectedCountySrl;

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_select_district");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!Utility.checkValidInstance(true)) {
			finish();
			return;
		}		
	}

	@Override
	void init() {
		districtLv = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_select_dist_list"));

		PPTitle title = (PPTitle) findViewById(ResourceUtil.get_id("pp_title"));
		title.setText(getString(ResourceUtil.get_string("pp_tab_game_area")));

		RoundedRectListView listCurr = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_select_dist_curr"));
		RoundedRectListView listGlobal = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_select_dist_global"));

		// Serial of the county chosen last time; it goes to every adapter and on to PPSelectCounty
		// so the check mark can be shown there too.
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");

		District currPosition = new District();
		// The row label is built from a format string filled with the current area name from
		// Utility.getAreaNameTxt.
		currPosition.setDistrictName(getString(ResourceUtil.get_string("pp_district_current_position_f"),
				Utility.getAreaNameTxt(getResources())));
		// This row is returned as it is with serial -100, and the global row below with serial 0.
		currPosition.setDistrictSrl(-100);

		District global = new District();
		global.setDistrictSrl(0);
		global.setDistrictName(getString(ResourceUtil.get_string("pp_district_global")));

		setListView(listCurr, Util.newList(new District[] { currPosition }));
		setListView(listGlobal, Util.newList(new District[] { global }));

		// One listener serves both fixed lists; it reads the clicked row from whichever list
		// fired.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				District clicked = (District) parent.getAdapter().getItem(pos);
				finishSelect(clicked);
			}
		};

		listCurr.setOnItemClickListener(listener);
		listGlobal.setOnItemClickListener(listener);

		districtLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				District clicked = (District) parent.getAdapter().getItem(pos);
				// Serial 9999 is returned directly with no county step; every other district opens
				// the county list.
				if (clicked.getDistrictSrl() == 9999) {
					finishSelect(clicked);
				} else {
					openSelectCountyActivity(clicked);
				}
			}
		});

		reloadData();
	}

	/**
	 * Each call builds a new adapter, so reloadData replaces the district list instead of
	 * appending to it; the height hook is set before items are added and notified.
	 */
	private void setListView(ListView lv, List<District> list) {
		DistrictAdapter inner_adapter= new DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, false);
		lv.setAdapter(inner_adapter);
		inner_adapter.setListViewHeightAutoChange(lv);

		for (District input : list) {
			inner_adapter.add(input);
		}
		inner_adapter.notifyDataSetChanged();
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().listDistrict(new ApiCallbackAdapter<List<District>>() {

			@Override
			public void onError(Throwable t) {
				gotoError(t);
			}

			@Override
			public void onSuccess(List<District> result) {
				setListView(districtLv, result);
				stopLoadingSplash();
			}
		});
	}

	private void openSelectCountyActivity(District district) {
		Intent intent = new Intent(this, PPSelectCounty.class);
		intent.putExtra("county", district);
		intent.putExtra("county_srl", previousSelectedCountySrl);
		intent.putExtra("WHITELABEL", isWhiteLabel);
		// The request code lets onActivityResult recognise the county result; WHITELABEL passes
		// this screen's white-label flag on.
		startActivityForResult(intent, UIHelper.REQ_CODE_GET_DISTRICT_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled county selection leaves this screen open so another district can be picked.
		if (resultCode == RESULT_OK && requestCode == UIHelper.REQ_CODE_GET_DISTRICT_CODE) {
			District dist = (District) data.getExtras().getParcelable("county");
			finishSelect(dist);
		}
	}

	private void finishSelect(District dist) {
		Intent i = new Intent();
		i.putExtra("county", dist);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Row adapter shared with PPSelectCounty; in district mode it shows the district name with an
	 * arrow unless the district is special, and in county mode it shows the county name with no
	 * arrow.
	 */
	static class DistrictAdapter extends PPCommonBaseAdapter<District> {
		private int previousSelectCountySrl;
		private boolean isForCounty = false;

		public DistrictAdapter(Context context, int previousSelectCountySrl, boolean isForCounty) {
			super(context, ResourceUtil.get_layout("pp_row_district"));
			this.previousSelectCountySrl = previousSelectCountySrl;
			this.isForCounty = isForCounty;
		}

		@Override
		protected void setItemContent(int position, View v, District t) {
			// View lookups are cached in a Tag on the row view so recycled rows skip findViewById.
			Tag tag = (Tag) v.getTag();
			if (tag == null) {
				tag = new Tag(v);
				v.setTag(tag);
			}

			tag.nameTv.setText(isForCounty ? t.getCountyName() : t.getDistrictName());
			if (t.isSpecialDistrict() || isForCounty){
				tag.arrowImg.setVisibility(View.GONE);
			} else {
				tag.arrowImg.setVisibility(View.VISIBLE);
			}

			// The check overrides the arrow rule: a row matching the previous county serial is
			// made visible with pp_ic_ok_check even in county mode, while other rows get the
			// original arrow drawable back, which a recycled row that showed a check needs.
			if (t.getCountySrl() == previousSelectCountySrl) {
				tag.arrowImg.setVisibility(View.VISIBLE);
				tag.arrowImg.setImageDrawable(getContext().getResources().getDrawable(
						ResourceUtil.get_drawable("pp_ic_ok_check")));
			} else {
				tag.arrowImg.setImageDrawable(tag.arrowDrawable);
			}

		}

		class Tag {
			final TextView nameTv;
			final ImageView arrowImg;
			final Drawable arrowDrawable;

			Tag(View view) {
				arrowImg = (ImageView) view.findViewById(ResourceUtil.get_id("pp_district_expand"));
				// Keeps the drawable from the inflated layout so it can be restored after the row
				// has shown the check.
				arrowDrawable = arrowImg.getDrawable();
				nameTv = (TextView) view.findViewById(ResourceUtil.get_id("pp_district_name"));
			}
		}

	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}
}
