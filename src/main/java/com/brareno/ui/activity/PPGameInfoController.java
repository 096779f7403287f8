/*
 * Fills the game info part of a PPTitleActivity's layout. The helper is owned by that activity,
 * and all view lookups and navigation go through it. reloadData sends one composite GET: its
 * "app_info" item is always included and its "notices" item only when useNotice is true. On
 * success it fills the title and icon, then the notices, and then calls initFinished. Subclasses
 * decide useNotice and what initFinished does. Errors go to onError, which by default hands them
 * to the activity's gotoError.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.SnsLoginListener;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.Map;

/**
 * Fills the game info content (layout pp_incl_game_info) of a screen: the game's icon and title
 * and, where useNotice is true, its latest notices, which lead to PPNoticeList.
 */
abstract class PPGameInfoController {

	/**
	 * Every findViewById here goes through this activity, so its layout must contain the
	 * pp_main_game_* and notice ids used below.
	 */
	final PPTitleActivity act;
	/**
	 * Sent as the app_id parameter of both the app info request and the notices request.
	 */
	final long appId;

	/**
	 * Created on the first setNoticeList and reused after that, so the adapter and its click
	 * listener are set up only once.
	 */
	PPCommonAdapter<PPNoticeList.PPNoticeItem> noticeAdapter;

	/**
	 * Passed to the find-friend dialog; moving to the find screen does nothing, and it supplies no
	 * post content.
	 */
	final SnsLoginListener snsLoginListener = new SnsLoginListener() {
		@Override
		public void onMoveToFindScreen() {
		}

		@Override
		public Bundle getSnsPostContent() {
			return null;
		}
	};

	PPGameInfoController(PPTitleActivity act, long appId) {
		this.act = act;
		this.appId = appId;
	}

	/**
	 * Called when the loaded data is shown.
	 */
	abstract void initFinished();

	/**
	 * Whether the game's notices are loaded and shown too.
	 */
	abstract boolean useNotice();

	/**
	 * May be overridden; by default the activity's error screen is shown.
	 */
	void onError(Throwable t) {
		act.gotoError(t);
	}

	/**
	 * Sets up the find-friend button, which opens the dialog of id UIHelper.DIAG_FIND_FRIEND.
	 */
	void setWidget() {
		View findFriend = act.findViewById(ResourceUtil.get_id("pp_main_game_frnd_search"));
		findFriend.setVisibility(View.VISIBLE);
		findFriend.setOnClickListener(new View.OnClickListener() {
			// Activity.showDialog is deprecated.
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				act.showDialog(UIHelper.DIAG_FIND_FRIEND);
			}
		});
	}

	Dialog getFindFriendDiag() {
		// The dialog uses the do-nothing snsLoginListener above.
		return UIHelper.findFriend(act, snsLoginListener);
	}

	/**
	 * A screen opened from here that reports RESULT_OK may have changed the data.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so a RESULT_OK from any screen started here reloads the
		// game info.
		if (resultCode == Activity.RESULT_OK) {
			reloadData();
		}
	}

	/**
	 * Gets the app and, with useNotice, the first page of its notices in one composite request.
	 */
	void reloadData() {
		// The item keys "app_info" and "notices" are the same strings onSuccess uses to pick each
		// response out of the result map.
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.addReqItem(new CompositeReqItem("app_info", RequestFactory.APP_INFO, Util.newMap("app_id", appId)));
		if (useNotice()) {
			// The first page's paging params, with app_id added, form the notices request's
			// parameters.
			Map<String, Object> params = new PagingParam(0).toMap();
			params.put("app_id", appId);
			req.addReqItem(new CompositeReqItem("notices", RequestFactory.APP_NOTICES, params));
		}

		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				// useNotice is asked again here, so it must give the same answer as when the
				// request was built; otherwise no "notices" item is there to read.
				setAppInfo((App) result.get("app_info").getResultObject());
				if (useNotice()) {
					setNoticeList(result.get("notices"));
				}
				// Runs only after the title, icon and notices are filled, so subclasses see the
				// finished views.
				initFinished();
			}

			@Override
			public void onError(Throwable e) {
				PPGameInfoController.this.onError(e);
			}
		}, req, null);
	}

	void setAppInfo(App app) {
		((TextView) act.findViewById(ResourceUtil.get_id("pp_main_game_title"))).setText(app.getAppTitle());

		final ImageView icon = (ImageView) act.findViewById(ResourceUtil.get_id("pp_main_game_gameicon"));
		// The same loading drawable is passed as both default images of PPUrlImage.
		BitmapDrawable defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_game"), act.getResources());
		// The icon is requested as a square, pp_img_app by pp_img_app pixels.
		int width = act.getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_app"));
		icon.setBackgroundDrawable(new PPUrlImage(defaultIcon, defaultIcon, app.getIconUrl()).setCustomImageCoord(new int[] { width, width })
				.getIcon(new PPImageCallback() {
					@Override
					public void onImageLoaded(BitmapDrawable content) {
						// Replaces the default image once the download arrives.
						icon.setBackgroundDrawable(content);
					}
				}));
	}

	@SuppressWarnings("unchecked")
	void setNoticeList(CompositeRespItem resultItem) {
		// The notice container is made visible only here, and this runs only when useNotice is
		// true.
		act.findViewById(ResourceUtil.get_id("pp_noticecontainer")).setVisibility(View.VISIBLE);
		ListView list = (ListView) act.findViewById(ResourceUtil.get_id("pp_main_game_notification_listview"));
		if (noticeAdapter == null) {
			noticeAdapter = new PPCommonAdapter<PPNoticeList.PPNoticeItem>(act.getApplicationContext());
			list.setAdapter(noticeAdapter);
			noticeAdapter.setListViewHeightAutoChange(list);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position is ignored; any notice row opens the full notice list.
					act.startActivityForResult(new Intent(act, PPNoticeList.class), UIHelper.REQ_CODE_NORM);
				}
			});
		}

		// The adapter is emptied and refilled; a single notifyDataSetChanged after the loop
		// reports the change.
		noticeAdapter.setNotifyOnChange(false);
		noticeAdapter.clear();
		// Only the first page is shown; no more-listener is set for notices.
		for (Notice notice : ((PagingList<Notice>) resultItem.getResultObject()).getList()) {
			noticeAdapter.add(new PPNoticeList.NoticeItem(notice));
		}
		noticeAdapter.notifyDataSetChanged();
	}
}
