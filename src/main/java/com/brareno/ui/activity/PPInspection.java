package com.brareno.ui.activity;

import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

/**
 * Maintenance notice. Shows the notice page of the inspection. When this app may keep running
 * during the maintenance, confirming goes on with the action that was held back (login or
 * promotion banners); otherwise confirming closes the app.
 */
public class PPInspection extends PPBaseActivity {
	private boolean isLoginAction;
	private String bannerKeyword;
	private boolean isNonKill;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_inspection"));

		isLoginAction = getIntent().getBooleanExtra(UIHelper.BUNDLE_KEY_INSPECTION_LOGIN_ACTION, false);
		bannerKeyword = getIntent().getStringExtra(UIHelper.BUNDLE_KEY_INSPECTION_BANNER_KEYWORD);
		isNonKill = getIntent().getBooleanExtra(UIHelper.BUNDLE_KEY_INSPECTION_NON_KILL, false);

		WebView webView = (WebView) findViewById(ResourceUtil.get_id("pp_webview"));
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra(UIHelper.BUNDLE_KEY_INSPECTION_NOTI_URL));

		((Button) findViewById(ResourceUtil.get_id("btn_ok"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirm();
			}
		});
	}

	@Override
	public void onBackPressed() {
		onConfirm();
	}

	private void onConfirm() {
		if (isNonKill) {
			PPImpl impl = (PPImpl) PPImpl.getInstanceIfValid();
			if (isLoginAction) {
				impl._login(this);
			} else {
				impl._openPromotionBanner(this, bannerKeyword);
			}
			finish();
		} else {
			moveTaskToBack(true);
			Process.killProcess(Process.myPid());
		}
	}
}
