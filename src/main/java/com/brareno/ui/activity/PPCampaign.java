package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.util.ArrayList;

/**
 * Campaign popup. Shows the pages of extra BUNDLE_KEY_CAMPAIGN_URL one after another; closing a
 * page, by the close button, back or a brareno://closeview link, shows the next one, and closing
 * the last one ends the popup.
 */
public class PPCampaign extends PPBaseActivity {
	private WebView webView;
	private ArrayList<String> urls;
	private int curIdx = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_campaign"));

		urls = getIntent().getStringArrayListExtra(UIHelper.BUNDLE_KEY_CAMPAIGN_URL);

		webView = (WebView) findViewById(ResourceUtil.get_id("pp_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("brareno://closeview")) {
					goNext();
					return true;
				}
				return false;
			}
		});

		((Button) findViewById(ResourceUtil.get_id("btn_close"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext();
			}
		});

		goNext();
	}

	@Override
	public void onBackPressed() {
		goNext();
	}

	private void goNext() {
		curIdx++;
		if (urls != null && curIdx < urls.size()) {
			webView.loadUrl(urls.get(curIdx));
		} else {
			finish();
		}
	}
}
