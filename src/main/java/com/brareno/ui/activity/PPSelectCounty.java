/*
 * Second step of area selection: lists the counties of the district passed under "county" and
 * returns the tapped one to the caller. init reads the district and the previously chosen county
 * serial, then binds a DistrictAdapter in county mode. reloadData fetches counties by the
 * district's serial. A tap copies the district name onto the chosen item and finishes with
 * RESULT_OK.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectCounty extends PPWhiteLabelSupportingActivity {
	RoundedRectListView lv;
	PPSelectDistrict.DistrictAdapter adapter;

	District district;
	int previousSelectedCountySrl;
	String districtName = null;

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_select_county");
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
		// init needs both the "county" District and the "county_srl" extra in the launch intent.
		district = (District) getIntent().getExtras().getParcelable("county");
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");
		lv = (RoundedRectListView) findViewById(ResourceUtil.get_id("countylist"));
		// true selects county mode: rows show county names and no arrow, and the previously chosen
		// county gets the check mark.
		adapter = new PPSelectDistrict.DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, true);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				Intent i = new Intent();
				District selected = adapter.getItem(index);
				// The parent district's name is set on the returned item so the caller receives
				// district and county together.
				selected.setDistrictName(districtName);
				i.putExtra("county", selected);
				setResult(RESULT_OK, i);
				finish();
			}
		});

		// The click listener reads districtName only when tapped, so setting it after registering
		// the listener is enough.
		districtName = district.getDistrictName();
		setTitle(districtName);
		reloadData();
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().listCounty(new ApiCallbackAdapter<List<District>>() {

			@Override
			public void onError(Throwable t) {
				gotoError(t);
			}

			@Override
			public void onSuccess(List<District> results) {
				// Clearing first makes a repeated reloadData show each county once instead of
				// appending.
				adapter.clear();
				for (District result : results) {
					adapter.add(result);
				}
				adapter.notifyDataSetChanged();
				stopLoadingSplash();				
			}
		}, district.getDistrictSrl());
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
