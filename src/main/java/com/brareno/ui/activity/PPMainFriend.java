/*
 * Shows a two-row menu, a friends row and a messages row, where the messages row can carry a
 * message count. init binds the adapter to the list view and then calls reloadData. reloadData
 * sends one composite GET request for the message count. On success it stores the count in cntMsg,
 * rebuilds the rows through listUpData and stops the loading splash; on error it goes to
 * gotoError. When an opened screen returns, onActivityResult may reload the count and broadcast a
 * badge update, depending on the result code.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPLinkItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPStaticImage;

import java.util.Map;

public class PPMainFriend extends PPMainActivity
{
	/**
	 * Holds the PPLinkItem rows; the order in which listUpData adds them fixes the positions the
	 * click listener switches on.
	 */
	PPCommonAdapter<PPLinkItem> adapter;
	RoundedRectListView listView;
	
	/**
	 * Message count from the last successful reload. It stays 0 until the first response, so the
	 * messages label starts with no counter.
	 */
	private int cntMsg = 0;
	final String reqKeyreqFriend;
	/**
	 * Used both to key the request item and to look up its result in the response map, so both
	 * uses must share this one value.
	 */
	final String reqKeyMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (!Utility.checkValidInstance(true))
				finish();				
	}
	
	public PPMainFriend()
	{
		reqKeyreqFriend = "cnt_friend";
		reqKeyMessage = "cnt_message";
	}
	
	@Override
	void init()
	{
		adapter = new PPCommonAdapter<PPLinkItem>(PPMainFriend.this);
		listView = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_selector"));

		listView.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(listView);
		
		reloadData();			
	}

	@Override
	protected void reloadData(){
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		// The composite request carries a single item, keyed by reqKeyMessage, asking MSG_COUNT
		// with friend_id "@all".
		req.addReqItem(new CompositeReqItem(reqKeyMessage, RequestFactory.MSG_COUNT, Util.newMap("friend_id", "@all")));
		
		PPCore
		.getInstance()
		.executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>(){
			@Override
			public void onSuccess(Map<String, CompositeRespItem> result)
			{
				// The result is found under the same key it was requested with; its object is cast
				// to Integer and unboxed into cntMsg.
				cntMsg = (Integer) result.get(reqKeyMessage).getResultObject();
				
				// The rows are rebuilt before the splash is stopped, so the list is showing the
				// fresh count when it appears.
				listUpData();
				stopLoadingSplash();
			}
			
			@Override
			public void onError(Throwable e)
			{
				gotoError(e);
			}
		}, req, null);
	 }
	
	private void listUpData()
	{
		// Clearing first keeps repeated reloads from stacking duplicate rows.
		adapter.clear();
		
		// Row 0 is the friends entry, which opens PPFriendsFriends in the click switch.
		adapter.add(new PPLinkItem(
					new PPStaticImage(Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_ic_friend_list"), getResources())), getString(ResourceUtil.get_string("pp_friends"))));
		
		// Row 1 is the messages entry. The counter suffix is added only when cntMsg > 0: with 3,
		// pp_list_counter is formatted with 3 and appended; with 0, nothing is appended.
		adapter.add(new PPLinkItem(
					new PPStaticImage(Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_ic_msg_list"), getResources())), 
					getString(ResourceUtil.get_string("pp_message")) + 
					(cntMsg > 0 ? getString(ResourceUtil.get_string("pp_list_counter"), cntMsg) : "")));
		
		// A new listener is set on every rebuild and replaces the previous one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = null;
				
				// Only positions 0 and 1 exist, matching the two rows added above.
				switch(position)
				{
				case 0:
					intent = new Intent(getApplicationContext(), PPFriendsFriends.class);
					break;
				case 1:
					intent = new Intent(getApplicationContext(), PPMessageMain.class);
					break;
				}
				// Both rows use REQ_CODE_NORM. Returning activities are told apart only by
				// resultCode in onActivityResult.
				startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
			}
		});
		
		// Called once after the clear and both adds, so the list redraws a single time.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_CODE_UPDATE refreshes the badge only, without reloading the list.
		if(resultCode == UIHelper.RESULT_CODE_UPDATE){ // to update my info pallet
			updateBadge();
		}
		
		// Any result other than RESULT_CODE_FINISH and RESULT_CODE_UPDATE reloads the count and the
		// badge. A throw here goes to the error screen instead of crashing.
		if(resultCode != UIHelper.RESULT_CODE_FINISH && resultCode != UIHelper.RESULT_CODE_UPDATE )
			{
				try
				{
					reloadData();
					updateBadge();
				}
				catch(Throwable e)
				{
					gotoError(e);
				}
			}
	}
	
	@Override
	int getContentId()
	{
		return ResourceUtil.get_layout("pp_main_friend");
	}

	/**
	 * Sends an application-wide broadcast with the badge update action and no extras.
	 */
	private void updateBadge() {
		Intent i = new Intent("com.brareno.bc.badge.update");
		getApplicationContext().sendBroadcast(i);
	}
}
