/*
 * Shows the promotion banners held by PPCore one at a time, each as a tappable image or as a web
 * page, and closes once none is left to show. onCreate loads the list, reads an optional
 * "APPBANNER_IDX" extra that pins a single banner, checks for single-mode banners, binds views and
 * calls goNext. goNext asks getNextId for the next index and passes it to show, finishing when
 * show rejects it. show resets the views and either loads the image asynchronously or loads the
 * HTML URL. The close button can store a hide-until day before advancing. finish notifies
 * JSONManager with 1 or 2 depending on single mode.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.YN;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.image.PPImageCallbackTimeOut;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;

public class PPPromotionBanner extends PPBaseActivity {

	/**
	 * Index of the banner on screen; starting at -1 makes the first scan in getNextId begin at
	 * index 0.
	 */
	private int mCurIdx = -1;
	
	private List<AppBanner> appBannerList;
	
	private WebView webView;
	private ImageView imageView;
	private ProgressBar loadingProgress;
	private TextView tvToday;
	private Button btnClose;
	private CheckBox checkBox;
	private String currImgUrl;
	
	private boolean isSingleYN;

	/**
	 * When set, only this banner is shown: the first goNext returns it and the next goNext returns
	 * 10000, which finishes the activity.
	 */
	private int keyBannerIdx = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Utility.checkValidInstance(false)){
			finish();
		}else{
			setContentView(ResourceUtil.get_layout("pp_promotion_banner"));

			appBannerList = PPCore.getInstance().getPromotionBannerList();
			// An empty list finishes before init, and the finish override then skips its
			// notification because the list is empty.
			if(appBannerList == null || appBannerList.size() == 0){
				finish();
			}else{
				Intent intent = getIntent();
				if(intent != null) {
					int targetId = intent.getIntExtra("APPBANNER_IDX", -1);
					// An out-of-range index is ignored, leaving keyBannerIdx at -1 so banners are
					// scanned in order.
					if (targetId >= 0 && targetId < appBannerList.size()) {
						keyBannerIdx = targetId;
					}
				}

				Utility.initPromotionBannerUserSet(this);
				ckEmergencyBanner(appBannerList);
				init();
				goNext();
			}
		}
	}
		
	private void ckEmergencyBanner(List<AppBanner> appBannerList){
		for(AppBanner aa : appBannerList){
			// One banner with singleYn Y switches the whole activity into single mode: the hide
			// checkbox is hidden for every banner and close finishes at once.
			if(aa.getSingleYn() == YN.Y){
				isSingleYN = true;
				break;
			}
		}
	}
	
	private boolean show(int index){
		boolean isAvailable = true;
		// Indices outside the list, including the 10000 sentinel, return false so that goNext
		// finishes.
		if(index >= 0 && index < appBannerList.size()){
			AppBanner appBanner = appBannerList.get(index);
			webView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.INVISIBLE);
			imageView.setImageResource(ResourceUtil.get_drawable("pp_bg_loading"));
			loadingProgress.setVisibility(View.VISIBLE);
			// A hideDays of 0 means the banner cannot be suppressed, so no checkbox is offered.
			if(isSingleYN || appBanner.getHideDays() == 0){
				checkBox.setVisibility(View.INVISIBLE);
				tvToday.setVisibility(View.INVISIBLE);
			}else{
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(false);
				tvToday.setVisibility(View.VISIBLE);
				long hideDays = appBanner.getHideDays();
				if(hideDays == 1){
					tvToday.setText(this.getString(ResourceUtil.get_string("pp_banner_hide_today")));
				}else{
					// For hideDays of 2 or more, the count is formatted into the n-day string; a
					// value of 1 uses the separate "today" text.
					tvToday.setText(this.getString(ResourceUtil.get_string("pp_banner_hide_n_day"), hideDays));
				}
			}
			
			// Only the code "IMG" loads an image; any other code loads getHtmlUrl in the WebView.
			if(appBanner.getAppBannerCd().equals("IMG")){
				imageView.setVisibility(View.VISIBLE);
				PPUrlImage urlImage = new PPUrlImage(
                    Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_bg_loading"), getResources()),
                    Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_bg_loading"), getResources()),
                    appBanner.getImgUrl());
				currImgUrl = appBanner.getImgUrl();
				final int reqIdx = index;
				urlImage.getPromotionBannerImg(new PPImageCallbackTimeOut(){
					@Override
					public void onImageLoaded(BitmapDrawable content) {
						PPLog.d("onImageLoaded....");
						// Discards a late image from a banner the user has already moved past, so
						// it cannot replace the current one.
						if(reqIdx != mCurIdx){
							return;
						}
                        loadingProgress.setVisibility(View.INVISIBLE);
						imageView.setImageDrawable(content);
					}

					@Override
				    protected void onTimeOut(String url){
						PPLog.d("getImage Timeout : " + url);
						// Only a timeout for the current image URL prompts the user: confirm
						// retries the same banner through show(mCurIdx), and cancel skips ahead
						// through goNext.
						if(currImgUrl.equals(url)){
							PPLog.d("current Image URL Request Timeout!!!");
							// Failures while building or showing the dialog are only logged.
							try{
								AlertDialog.Builder builder = new AlertDialog.Builder((PPPromotionBanner.this));
								builder.setMessage(ResourceUtil.get_string("pp_err_banner_get_image"))
								       .setPositiveButton(ResourceUtil.get_string("pp_confirm"), new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								        	   dialog.cancel();
								        	   show(mCurIdx);
								           }
								       })
								       .setNegativeButton(ResourceUtil.get_string("pp_cancel"), new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								        	   dialog.cancel();
								        	   goNext();
								           }
								       })
								       .show();
							}catch(Exception e){
								PPLog.e("Banner Exception : "+e.toString());
							}
						}else{
							PPLog.w("previous banner image request timeout..., ignore");
						}
					}
				});
			}else{
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(appBanner.getHtmlUrl());
			}
		}else{
			isAvailable = false;
		}
		
		return isAvailable;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void init(){
		webView = (WebView)findViewById(ResourceUtil.get_id("pp_webview"));
		imageView = (ImageView)findViewById(ResourceUtil.get_id("pp_imageview"));
		loadingProgress = (ProgressBar)findViewById(ResourceUtil.get_id("progress_bar5"));
		btnClose = (Button)findViewById(ResourceUtil.get_id("btn_close"));
		checkBox = (CheckBox)findViewById(ResourceUtil.get_id("pp_banner_check"));
		tvToday = (TextView)findViewById(ResourceUtil.get_id("pp_banner_check_today"));

		// On API levels above 16 the checkbox gets an extra 10dp of right margin.
		if (Build.VERSION.SDK_INT > 16) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)checkBox.getLayoutParams();
			params.rightMargin += Utility.convertDpToPx(10, this.getResources());
			checkBox.setLayoutParams(params);
		}
		
		webView.setVisibility(View.INVISIBLE);
		imageView.setVisibility(View.INVISIBLE);
		loadingProgress.setVisibility(View.INVISIBLE);
		
		imageView.setOnClickListener(
			new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
						// Any exception while resolving the current banner closes the activity; an
						// empty or null link does nothing.
						AppBanner appBanner = appBannerList.get(mCurIdx);
						String goURI = appBanner.getLinkUrl();
						if(goURI != null && goURI.length() > 0) {
							ckInnerAndOpenUrl(goURI);
						}
					}catch(Exception e){
						(PPPromotionBanner.this).finish();
					}
				}
			});
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	
		WebSettings websetting = webView.getSettings();
	
		websetting.setJavaScriptEnabled(true);
	
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setBuiltInZoomControls(false);
		websetting.setSaveFormData(false);
		websetting.setSavePassword(false);
		websetting.setSupportZoom(false);
	
		webView.setWebViewClient(new WebViewClient() {		
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation inside the page is routed through ckInnerAndOpenUrl, and
				// returning true stops the WebView from loading the URL itself.
				ckInnerAndOpenUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView webview, String s, Bitmap bitmap)
	        {
	            super.onPageStarted(webview, s, bitmap);
	        }
			
			@Override
	        public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Image banners hide the spinner in onImageLoaded; HTML banners hide it here.
				loadingProgress.setVisibility(View.INVISIBLE);
	        }
		});
		
		btnClose.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isSingleYN){
					(PPPromotionBanner.this).finish();
				}else{
					try{
						AppBanner appBanner = appBannerList.get(mCurIdx);
						long hideDays = appBanner.getHideDays();
						
						if(appBanner.getHideDays() != 0 && checkBox.isChecked()){
							// Example: with getTotalDays() at 20000 and hideDays 3, 20002 is
							// stored; with hideDays 1 it is 20000 itself.
							long invalidDay = Utility.getTotalDays() + hideDays - 1;
							Utility.savePromotionBannerUserSet(PPPromotionBanner.this, appBanner.getAppBannerId(), invalidDay);
						}
						goNext();
					}catch(Exception e){
						(PPPromotionBanner.this).finish();
					}
				}
			}
		});
	}
	
	private void goNext(){
		mCurIdx = getNextId();
		boolean canShowBanner = show(mCurIdx);
		if(!canShowBanner){
			(PPPromotionBanner.this).finish();
		}
	}
	
	// 더 보여줄 배너가 없으면 범위 밖의 인덱스(10000)를 돌려준다
	private int getNextId() {
		int nextId = -1;
		
		if (keyBannerIdx == -1) {
			// Scans forward from the banner after the current one and takes the first banner that
			// Utility.canPopupBanner allows. For example, with three banners, from -1 where banner
			// 0 is suppressed and banner 1 is allowed, the result is 1.
			for (int idx = mCurIdx + 1; idx < appBannerList.size() ; idx++) {
				AppBanner ab = appBannerList.get(idx);
				if (checkCanPopupBanner(ab)) {
					nextId = idx;
					break;
				}
			}
			
			if (nextId == -1)
				nextId = 10000;
			
		} else {
			if (mCurIdx == keyBannerIdx) {
				nextId = 10000;
			} else {
				nextId = keyBannerIdx;
			}
		}
		
		return nextId;
	}
	
	/**
	 * Left empty so that the back key cannot dismiss banners; only the close button, errors and
	 * running out of banners end the activity.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void finish(){
		super.finish();
		if(Utility.checkValidInstance(false)){
			List<AppBanner> appBannerList = PPCore.getInstance().getPromotionBannerList();
			if(appBannerList == null || appBannerList.size() == 0){
				// nothing to do
			}else{
				// Clears the stored promotion banner payload before reporting the close: 1 for
				// normal mode and 2 for single mode.
				Utility.setPromotionBannerPayload("");
				if(!isSingleYN) {
					JSONManager.invokeOnViewClose(1);
				} else {
					JSONManager.invokeOnViewClose(2);
				}
			}
		}
	}
	
	private boolean checkCanPopupBanner(AppBanner appBanner) {
		return Utility.canPopupBanner(this, appBanner.getAppBannerId());
	}
	
	/**
	 * 해당 URI가 인앱브라우저 오픈 여부를 체크하고, 다음 동작을 처리한다.
	 */
	private void ckInnerAndOpenUrl(String goURI) {
		// Uses the banner at mCurIdx, so a link is always opened according to the banner currently
		// shown.
		AppBanner appBanner = appBannerList.get(mCurIdx);
		
		// N sends the URL to UIHelper.openUrl; any other value opens it in the internal browser.
		if(appBanner.getInnerWebViewYn() == YN.N) {
			UIHelper.openUrl(this, goURI);
		} else {
			UIHelper.openUrlWithInternalBrowser(this, goURI);
		}
	}
}
