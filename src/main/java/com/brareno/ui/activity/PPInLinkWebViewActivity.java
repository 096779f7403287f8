package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brareno.ui.internal.ResourceUtil;

/**
 * In-app browser for the URL in extra "url". Links open inside it; a page closes it with a
 * brareno://closeview link.
 */
public class PPInLinkWebViewActivity extends PPBaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_inlink_webview"));

		webView = (WebView) findViewById(ResourceUtil.get_id("pp_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("brareno://closeview")) {
					finish();
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));

		((Button) findViewById(ResourceUtil.get_id("btn_close"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back steps through the pages seen here before it closes the browser.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
